package com.obtevia.xilnex.module.transfer.presentation.view.activity;

import com.obtevia.xilnex.mobilityeraman.presentation.activity.AuthenticatedActivity;

/**
 * Base of the transfer note and transfer request screens: a signed-in screen whose session gives
 * the preferences, store code, user name and request queue the screens use.
 */
public abstract class TransferBaseActivity extends AuthenticatedActivity {
}
