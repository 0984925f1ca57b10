/*
 * Shows ProfileFragment in fragBox as this screen's only content.
 */
package cn.melrilix.pm.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cn.melrilix.pm.R
import cn.melrilix.pm.databinding.ActivityProfileBinding
import cn.melrilix.pm.ui.fragments.ProfileFragment

class ProfileActivity : AppCompatActivity() {
    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        val b = ActivityProfileBinding.inflate(layoutInflater); setContentView(b.root)
        // Adding only when s is null avoids placing a second fragment over the one restored after
        // recreation.
        if (s == null) supportFragmentManager.beginTransaction()
            .replace(R.id.fragBox, ProfileFragment()).commit()
    }
}
