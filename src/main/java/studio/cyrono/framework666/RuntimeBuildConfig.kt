package studio.cyrono.framework666

/**
 * The app's build constants, copied in when the application starts, for the framework to read.
 */
object RuntimeBuildConfig {
    var DEBUG = false
    var APPLICATION_ID = ""
    var BUILD_TYPE = ""
    var FLAVOR = ""
    var VERSION_CODE = 0
    var VERSION_NAME = ""
}
