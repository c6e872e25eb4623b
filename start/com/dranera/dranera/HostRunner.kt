package com.dranera.dranera

import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric as the app's host: like Android, it installs the manifest's content providers
 * (Firebase's init, androidx.startup's WorkManager) before Application.onCreate, which Robolectric
 * does only when asked, and names the app's process after its package (WorkManager runs work only
 * in the app's default process).
 */
class HostRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
        val app = sandbox.robolectricClassLoader.loadClass("org.robolectric.RuntimeEnvironment")
            .getMethod("getApplication").invoke(null)
        val info = app.javaClass.getMethod("getApplicationInfo").invoke(app)
        info.javaClass.getField("processName").set(info, info.javaClass.getField("packageName").get(info))
    }
}
