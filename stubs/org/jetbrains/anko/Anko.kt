// Stand-in for Anko (not served by any registry): the one member the app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context

val Activity.ctx: Context
    get() = this
