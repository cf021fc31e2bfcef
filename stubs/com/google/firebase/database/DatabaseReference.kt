// Stand-in for Firebase Realtime Database: a node of the local JSON tree (see FirebaseDatabase).
package com.google.firebase.database

import com.google.gson.Gson

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {

    fun child(path: String) = DatabaseReference(database, this.path + FirebaseDatabase.split(path))

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listen(path, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) = database.unlisten(listener)

    fun setValue(value: Any?) = database.write(path, Gson().toJsonTree(value))
}
