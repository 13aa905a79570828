/*
 * Holds resource ids for the onboarding pages: each item pairs a mipmap image with title and
 * message string ids, and getData builds the fixed list of pages.
 */
package com.daldanor.eshop.screen

import com.daldanor.eshop.R

class OnBoardingItems(
    val image: Int,
    val title: Int,
    val desc: Int,
) {
    companion object {
        fun getData(): List<OnBoardingItems> {
            // List order is page order: tracking, favorites, then offers, and a new list is built
            // on every call.
            return listOf(
                OnBoardingItems(
                    R.mipmap.onboarding_tracking,
                    R.string.onboarding_tracking_title,
                    R.string.onboarding_tracking_message,
                ),
                OnBoardingItems(
                    R.mipmap.onboarding_brand,
                    R.string.onboarding_favorite_title,
                    R.string.onboarding_favorite_message
                ),
                OnBoardingItems(
                    R.mipmap.onboarding_offers,
                    R.string.onboarding_offers_title,
                    R.string.onboarding_offers_message
                )
            )
        }
    }
}
