package com.zennerel.cat.game.policy

import android.app.Activity
import android.os.Bundle
import com.zennerel.cat.game.R

/**
 * The app's privacy policy, for the overseas (GP) publish area, in the policy library's web view.
 */
class PolicyActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)
    }
}
