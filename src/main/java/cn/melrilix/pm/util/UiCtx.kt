package cn.melrilix.pm.util

import android.content.Context

import cn.melrilix.pm.LubApp

/**
 * Reads LubApp.ctx on each access, so views built here use the application context.
 */
object UiCtx { val c: Context get() = LubApp.ctx }
