/*
 * Stand-in for the Emarsys marketing/push SDK (com.emarsys), which no registry serves here. It keeps
 * what the app hands it (the configuration, the contact, the push token) so that a run can see it,
 * and sends nothing anywhere.
 */
package com.emarsys

import com.emarsys.config.EmarsysConfig

object Emarsys {

    var config: EmarsysConfig? = null
        private set
    var contactFieldId: Int? = null
        private set
    var contactFieldValue: String? = null
        private set

    val push = Push()

    fun setup(config: EmarsysConfig) {
        this.config = config
    }

    /**
     * Succeeds at once; the Emarsys SDK calls the listener only after its server answers.
     */
    fun setContact(contactFieldId: Int, contactFieldValue: String, completionListener: ((Throwable?) -> Unit)?) {
        this.contactFieldId = contactFieldId
        this.contactFieldValue = contactFieldValue
        completionListener?.invoke(null)
    }

    fun clearContact() {
        contactFieldId = null
        contactFieldValue = null
    }

    class Push {
        var token: String? = null
            private set

        fun setPushToken(pushToken: String) {
            token = pushToken
        }
    }
}
