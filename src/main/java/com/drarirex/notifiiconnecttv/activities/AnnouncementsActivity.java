package com.drarirex.notifiiconnecttv.activities;

/**
 * The screen opened after a successful login. Its content is not part of the login module.
 */
public class AnnouncementsActivity extends Notifii_BaseActivity {
}
