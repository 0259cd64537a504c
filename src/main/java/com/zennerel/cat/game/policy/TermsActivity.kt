package com.zennerel.cat.game.policy

import android.app.Activity
import android.os.Bundle
import com.zennerel.cat.game.R

/**
 * The app's terms of service, for the overseas (GP) publish area, in the policy library's web view.
 */
class TermsActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)
    }
}
