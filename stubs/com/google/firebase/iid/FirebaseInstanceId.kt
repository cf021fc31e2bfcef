// Stand-in for Firebase instance id: this installation's token, made once and kept in a file beside
// the local database (see com.google.firebase.database.FirebaseDatabase).
package com.google.firebase.iid

import com.google.firebase.database.FirebaseDatabase

import java.io.File
import java.util.UUID

class FirebaseInstanceId private constructor() {

    val token: String?
        @Synchronized get() {
            val file = File(FirebaseDatabase.getInstance().file.path + ".iid")
            if (!file.exists()) {
                file.absoluteFile.parentFile?.mkdirs()
                file.writeText(UUID.randomUUID().toString())
            }
            return file.readText()
        }

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance() = instance
    }
}
