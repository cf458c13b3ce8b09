/*
 * Runs the app interactively: a single Robolectric test starts the phone and reads commands from
 * standard input, mapping each one to a Phone action, and main runs that test through JUnitCore.
 * After each command except drag, the loop settles for 1.5 s so replies land. A failing command
 * prints its message and the loop goes on. settle pumps the phone against the wall clock, so
 * timers and network replies advance in real time.
 */
package com.jaltelor.app

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/** The start command: MainActivity under Robolectric, driven by commands on standard input. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun run() {
        // A var so restart can replace it.
        var phone = Phone.start()
        println("Jaltelor is running. Commands: show | tap [#N] TEXT | type LABEL TEXT | hold TEXT | pick PATH | sensor [cancel] | drag left|right up|down | back | restart | wait SECONDS | quit")
        println("(a LABEL of several words goes in quotes: type \"Email\" you@example.com)")
        // Gives the splash and the first requests three seconds.
        phone.settle(3.0)
        // Numbers the screenshot files in order.
        var shots = 0
        val input = System.`in`.bufferedReader()
        while (true) {
            // End of input ends the loop, and run returns normally.
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            println("> $line")
            // The command is the first word; rest is empty when there is no space.
            val cmd = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "").trim()
            try {
                // For tap, "#2 Play" drops the '#', reads 2 as the index and taps Play with index
                // 2; without '#' the whole rest is the text.
                when (cmd) {
                    "show" -> {
                        // The screen's lines are printed first, then the path of a new screenshot.
                        phone.screen().forEach { println("  $it") }
                        println("screenshot: " + phone.shot(File("target/screens/screen-${++shots}.png")).absolutePath)
                    }
                    "tap" -> if (rest.startsWith('#')) phone.tap(rest.substringAfter(' '), rest.drop(1).substringBefore(' ').toInt()) else phone.tap(rest)
                    "hold" -> phone.longPress(rest)
                    "pick" -> phone.pick(File(rest))
                    "sensor" -> phone.sensor(pass = rest != "cancel")
                    "drag" -> {
                        // "left up" gives left and up, "right down" gives right and down; anything
                        // else counts as right, and as down unless it ends with "up".
                        phone.drag(left = rest.startsWith("left"), up = rest.endsWith("up"))
                        // No settling after a drag: its level label fades 1.2 s after the last step.
                        continue
                    }
                    "type" -> {
                        val label = if (rest.startsWith('"')) rest.drop(1).substringBefore('"') else rest.substringBefore(' ')
                        val text = (if (rest.startsWith('"')) rest.drop(1).substringAfter('"') else rest.substringAfter(' ', "")).trim()
                        phone.type(label, text)
                    }
                    "back" -> phone.back()
                    // The same phone and stand-in: the app's saved data stays.
                    "restart" -> {
                        // The old activity is torn down before a new one starts on the same
                        // standIn.
                        phone.controller.pause().stop().destroy()
                        phone = Phone.start()
                    }
                    "wait" -> phone.settle(rest.toDoubleOrNull() ?: 1.0)
                    "quit" -> return
                    else -> println("! unknown command: $cmd")
                }
                // Runs after every command that neither continued nor returned.
                phone.settle(1.5)
            } catch (e: Exception) {
                // The loop survives the error and reads the next command.
                println("! ${e.message}")
            }
        }
    }
}

/** Lets the app run for [seconds] of real time: network replies land and the clock moves on. */
fun Phone.settle(seconds: Double) {
    // The deadline is wall-clock time, not the looper's clock.
    val end = System.currentTimeMillis() + (seconds * 1000).toLong()
    // Idles the phone and sleeps 15 ms in turns until the deadline.
    while (System.currentTimeMillis() < end) { idle(2); Thread.sleep(15) }
}

fun main() {
    // Runs StartApp's single test.
    val result = JUnitCore.runClasses(StartApp::class.java)
    result.failures.forEach { println(it.trace) }
    // Exit code 0 on success and 1 otherwise, after printing any failure traces.
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
