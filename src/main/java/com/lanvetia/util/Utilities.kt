package com.lanvetia.util

import java.security.MessageDigest

object Utilities {
    /** Lower-case hex MD5 of the UTF-8 bytes of [input]. */
    fun md5(input: String): String =
        MessageDigest.getInstance("MD5").digest(input.toByteArray()).joinToString("") { "%02x".format(it) }
}
