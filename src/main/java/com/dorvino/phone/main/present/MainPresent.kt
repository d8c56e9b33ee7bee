/*
 * Presenter typed to ClinicMainFragment that adds nothing to XPresent.
 */
package com.dorvino.phone.main.present

import android.majiaqi.lib.common.present.XPresent

import com.dorvino.phone.clinic.ClinicMainFragment

class MainPresent : XPresent<ClinicMainFragment>()
