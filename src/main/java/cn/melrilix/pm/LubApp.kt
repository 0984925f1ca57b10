/*
 * Saves the application context in onCreate for ctx; because appContext is lateinit, reading ctx
 * earlier throws.
 */
package cn.melrilix.pm

import android.app.Application
import android.content.Context

class LubApp : Application() {
    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }

    companion object {
        private lateinit var appContext: Context
        val ctx: Context get() = appContext
    }
}
