// Stand-in for Firebase Realtime Database: hears a node's value, then each change at or under it.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(p0: DataSnapshot)
    fun onCancelled(p0: DatabaseError)
}

class DatabaseError(val message: String)
