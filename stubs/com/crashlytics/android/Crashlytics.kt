// Stand-in for Crashlytics (a crash-reporting service): the kit handed to Fabric; it does nothing.
package com.crashlytics.android

class Crashlytics
