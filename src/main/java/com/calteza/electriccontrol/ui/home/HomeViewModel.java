package com.calteza.electriccontrol.ui.home;

import androidx.lifecycle.ViewModel;

/**
 * HomeFragment obtains this model but does not read it.
 */
public class HomeViewModel extends ViewModel {
}
