/*
 * Prefixes each log message with the mod name in brackets and sends it to one shared SLF4J logger
 * obtained from LogUtils. The single-argument methods pass the message as the value of a "{}"
 * placeholder, so braces in it print literally. The varargs overloads join the message into the
 * pattern, so placeholders inside it are filled from args.
 */
package com.dornetix.cosmetics.utils;

import com.mojang.logging.LogUtils;
import com.dornetix.cosmetics.ModInformation;

import org.slf4j.Logger;

public final class LoggerUtils {

    private static final Logger LOGGER = LogUtils.getLogger();


    public static void info(String message) {
        LOGGER.info("[" + ModInformation.NAME + "] {}", message);
    }

    public static void warn(String message) {
        LOGGER.warn("[" + ModInformation.NAME + "] {}", message);
    }

    public static void error(String message) {
        LOGGER.error("[" + ModInformation.NAME + "] {}", message);
    }

    public static void debug(String message) {
        LOGGER.debug("[" + ModInformation.NAME + "] {}", message);
    }


    /**
     * With no args, Java picks the single-String overload above instead of this one.
     */
    public static void info(String message, Object... args) {
        LOGGER.info("[" + ModInformation.NAME + "] " + message, args);
    }

    public static void warn(String message, Object... args) {
        LOGGER.warn("[" + ModInformation.NAME + "] " + message, args);
    }

    public static void error(String message, Object... args) {
        LOGGER.error("[" + ModInformation.NAME + "] " + message, args);
    }

    public static void debug(String message, Object... args) {
        LOGGER.debug("[" + ModInformation.NAME + "] " + message, args);
    }

}
