/*
 * Inherits all its behaviour from FluwxWXEntryActivity and adds no members of its own.
 */
package com.brinoria.www.wxapi;

import com.jarvan.fluwx.wxapi.FluwxWXEntryActivity;

public class WXPayEntryActivity extends FluwxWXEntryActivity {
}
