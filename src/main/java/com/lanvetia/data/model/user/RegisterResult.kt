/*
 * Identifiers of a newly registered user, both possibly absent.
 */
package com.lanvetia.data.model.user

data class RegisterResult(val user_id: String?, val uuid: String?)
