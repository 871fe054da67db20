package ru.galritro.calctaxi.util

import java.util.Locale

/**
 * Keeps money and distance formatting independent of the device locale.
 */
internal val ruLocale: Locale = Locale.forLanguageTag("ru-RU")
