package com.privotec.ttplugins.ttpcore

/**
 * Holds the services that the app registers, such as TTPAppInfo, TTPConfiguration and
 * PrivacySettings, so that the ad types can look them up by class.
 */
class TTPServiceManager {
    class ServiceMap {
        private val services = HashMap<Class<*>, Any>()

        fun <T : Any> addService(serviceClass: Class<T>, service: T) {
            services[serviceClass] = service
        }

        fun <T> getService(serviceClass: Class<T>): T? {
            return serviceClass.cast(services[serviceClass])
        }
    }
}
