// Stand-in for the QQ SDK's UiError (not served): an error answer.
package com.tencent.tauth;

public class UiError {
}
