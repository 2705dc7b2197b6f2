package com.xi.mediation.utils

import android.content.SharedPreferences
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * A value that may be absent (java.util.Optional needs API 24).
 */
class Optional<T> private constructor(private val value: T?) {
    val isPresent: Boolean get() = value != null

    fun get(): T = value ?: throw NoSuchElementException("No value present")

    companion object {
        fun <T> of(value: T): Optional<T> = Optional(value)
        fun <T> empty(): Optional<T> = Optional(null)
    }
}

/** Milliseconds since the epoch of the given date. */
fun currentTime(date: Date): Long = date.time

/** The date formatted with the given pattern. */
fun currentTime(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.US).format(date)

fun isClassLoaded(className: String): Boolean =
    try {
        Class.forName(className)
        true
    } catch (e: ClassNotFoundException) {
        false
    }

/** Lower-case hex MD5 of the UTF-8 bytes. */
fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

/** Writes one value; null removes the key. */
operator fun SharedPreferences.set(key: String, value: Any?) {
    val editor = edit()
    when (value) {
        null -> editor.remove(key)
        is String -> editor.putString(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is Boolean -> editor.putBoolean(key, value)
        is Float -> editor.putFloat(key, value)
        else -> throw IllegalArgumentException("unsupported preference type ${value.javaClass}")
    }
    editor.apply()
}

/** Runs action at once and then every period ms, until the scope or the timer is cancelled. */
fun CoroutineScope.timer(period: Long, action: suspend TimerScope.() -> Unit): Job = launch {
    val timerScope = TimerScope()
    while (isActive && !timerScope.isCanceled) {
        timerScope.action()
        delay(period)
    }
}
