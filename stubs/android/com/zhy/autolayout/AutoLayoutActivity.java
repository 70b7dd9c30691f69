// Stand-in for the AutoLayout library's AutoLayoutActivity (com.zhy:autolayout), which no registry
// serves. It scales layouts to the screen; here it is a plain FragmentActivity, which is all that
// MainActivity uses of it.
package com.zhy.autolayout;

import androidx.fragment.app.FragmentActivity;

public class AutoLayoutActivity extends FragmentActivity {
}
