package ui

import speedtest.SpeedTestContract

/** The view side of the speed test: the page the presenter reports to. */
interface SpeedTestUi : SpeedTestContract.Listener
