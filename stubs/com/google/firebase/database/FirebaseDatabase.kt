// Stand-in for Firebase Realtime Database (the app's backend server, not served by any registry):
// the whole database is one JSON tree in the file that the setting olkusz.database.file names.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.io.File

class FirebaseDatabase private constructor(val file: File) {

    private val listeners = mutableListOf<Pair<List<String>, ValueEventListener>>()

    fun getReference(path: String) = DatabaseReference(this, split(path))

    internal fun read(path: List<String>): JsonElement {
        var node: JsonElement = if (file.exists()) JsonParser.parseString(file.readText()) else JsonNull.INSTANCE
        for (key in path) node = child(node, key) ?: return JsonNull.INSTANCE
        return node
    }

    @Synchronized
    internal fun write(path: List<String>, value: JsonElement) {
        var root = read(emptyList())
        if (!root.isJsonObject) root = JsonObject()
        var node = root.asJsonObject
        for (key in path.dropLast(1)) {
            val next = node.get(key)
            node = if (next != null && next.isJsonObject) next.asJsonObject else JsonObject().also { node.add(key, it) }
        }
        node.add(path.last(), value)
        file.absoluteFile.parentFile?.mkdirs()
        file.writeText(root.toString())
        listeners.filter { (at, _) -> at.zip(path).all { it.first == it.second } }.forEach { (at, listener) -> notify(at, listener) }
    }

    /**
     * This class never calls onCancelled, unlike Firebase, which calls it when the server refuses
     * a listener's read.
     */
    internal fun listen(path: List<String>, listener: ValueEventListener) {
        listeners.add(path to listener)
        notify(path, listener)
    }

    internal fun unlisten(listener: ValueEventListener) {
        listeners.removeAll { it.second === listener }
    }

    private fun notify(path: List<String>, listener: ValueEventListener) {
        Handler(Looper.getMainLooper()).post { listener.onDataChange(DataSnapshot(read(path))) }
    }

    companion object {
        private val instances = mutableMapOf<String, FirebaseDatabase>()

        /**
         * It gives one instance per database file path. Firebase's getInstance returns the one
         * instance of the default app, connected to its server.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseDatabase {
            val path = System.getProperty("olkusz.database.file")
                ?: File(System.getProperty("java.io.tmpdir"), "olkusz-database.json").path
            return instances.getOrPut(path) { FirebaseDatabase(File(path)) }
        }

        internal fun split(path: String) = path.split("/").filter { it.isNotEmpty() }

        /** A JSON array's elements are children too, keyed by their index. */
        internal fun child(node: JsonElement, key: String): JsonElement? = when {
            node.isJsonObject -> node.asJsonObject.get(key)
            node.isJsonArray -> key.toIntOrNull()?.let { if (it in 0 until node.asJsonArray.size()) node.asJsonArray[it] else null }
            else -> null
        }?.takeUnless { it.isJsonNull }
    }
}
