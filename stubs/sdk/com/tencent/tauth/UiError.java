// Stands in for the QQ SDK (com.tencent.tauth.UiError): a failed QQ request (the app reads no
// detail of it).
package com.tencent.tauth;

public class UiError {
}
