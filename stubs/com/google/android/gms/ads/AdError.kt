// Stand-in for the AdMob SDK, which no registry here serves: only the members AdsManager calls.
package com.google.android.gms.ads

open class AdError
