package mappers

/** Handed to the speed-test presenter with its other collaborators. */
class SpeedTestResultMapper
