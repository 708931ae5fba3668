// Stand-in for the Tencent QQ SDK's UiError: why a QQ call failed.
package com.tencent.tauth;

public class UiError {
}
