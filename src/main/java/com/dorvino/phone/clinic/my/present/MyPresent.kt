/*
 * Empty presenter typed to ClinicMyFragment through XPresent; adds no behavior.
 */
package com.dorvino.phone.clinic.my.present

import android.majiaqi.lib.common.present.XPresent

import com.dorvino.phone.clinic.my.ClinicMyFragment

class MyPresent : XPresent<ClinicMyFragment>() {


}
