/*
 * Stand-in for the Emarsys SDK's push message handling (see com.emarsys.Emarsys in stubs/): it keeps
 * the messages handed to it and shows nothing.
 */
package com.emarsys.service

import android.content.Context
import com.google.firebase.messaging.RemoteMessage

object EmarsysFirebaseMessagingServiceUtils {

    val messages = mutableListOf<RemoteMessage>()

    fun handleMessage(context: Context, remoteMessage: RemoteMessage): Boolean {
        messages.add(remoteMessage)
        // Always true, unlike the SDK, which returns false for messages not sent by Emarsys.
        return true
    }
}
