package ru.galritro.calctaxi.ads

/**
 * Точки показа рекламы. [analyticsKey] — ключ места показа, используемый в логах.
 */
enum class AdPlacement(val analyticsKey: String) {
    /**
     * Each key appears in log lines, so renaming one changes log output.
     */
    START_SHIFT("start_shift"),
    FINISH_SHIFT("finish_shift"),
    SAVE_CAR("save_car"),
    EXPORT_REPORT("export_report"),
    SUPPORT_REWARD("support_reward"),
}
