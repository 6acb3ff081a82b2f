/*
 * Keeps the running Application instance in a static field for code without a Context.
 */
package com.dralevan

import android.app.Application

class App : Application() {
    
    companion object {
        var context: App? = null
        var TAG = "App"
    }
    
    override fun onCreate() {
        super.onCreate()
        context = this
    }
}
