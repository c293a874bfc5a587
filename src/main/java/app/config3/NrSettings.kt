package app.config3

/** 5G settings: with mmWaveOverrideMode 0, the NR_ADVANCED display override counts as mmWave. */
data class NrSettings(val mmWaveOverrideMode: Int = 0)
