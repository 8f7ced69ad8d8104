// Stand-in for Fabric Answers' LoginEvent (a sign-in, with the app's custom attributes).
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {
}
