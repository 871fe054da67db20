package ru.galritro.calctaxi.ads

/** Идентификатор рекламного блока баннера. */
object BannerAdIds {
    /**
     * A const val, so each use compiles to the literal string.
     */
    const val BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID"
}
