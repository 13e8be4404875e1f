package com.dalrivik.filemanagerplus.activity

import android.os.Bundle
import com.dalrivik.filemanagerplus.R
import com.dalrivik.filemanagerplus.extensions.AppSettings
import com.dalrivik.filemanagerplus.fragment.ItemsFragment

class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        (supportFragmentManager.findFragmentById(R.id.fragment_holder_main) as ItemsFragment)
            .navigateTo(AppSettings.getInstance(this).getDefaultPath(), false)
    }
}
