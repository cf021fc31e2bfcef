// Stand-in for Firebase Realtime Database: a node's value as read from the local JSON tree.
package com.google.firebase.database

import com.google.gson.Gson
import com.google.gson.JsonElement

class DataSnapshot internal constructor(private val value: JsonElement) {

    fun exists() = !value.isJsonNull

    val children: Iterable<DataSnapshot>
        get() = when {
            value.isJsonObject -> value.asJsonObject.entrySet().map { DataSnapshot(it.value) }
            value.isJsonArray -> value.asJsonArray.map { DataSnapshot(it) }
            else -> emptyList()
        }.filter { it.exists() }

    fun <T> getValue(type: Class<T>): T? = if (exists()) Gson().fromJson(value, type) else null
}
