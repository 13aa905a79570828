/*
 * Relays Firebase Cloud Messaging callbacks to the Emarsys SDK: each new token goes to
 * Emarsys.push, and each incoming message goes to the Emarsys handler with this service as
 * context.
 */
package com.daldanor.eshop.utils

import com.emarsys.Emarsys
import com.emarsys.service.EmarsysFirebaseMessagingServiceUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class PushService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Emarsys.push.setPushToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        EmarsysFirebaseMessagingServiceUtils.handleMessage(this, remoteMessage)
    }
}
