/*
 * Animation listener that puts slidingView back at x = 0 when the animation ends. Since a
 * cancelled Animator also reports its end, a cancelled run resets the position too.
 */
package com.evmevik.messenger.chat;

import android.animation.Animator;

class ChatActivity$15 implements Animator.AnimatorListener {
    final ChatActivity activity;

    ChatActivity$15(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    public void onAnimationCancel(Animator arg0) {
    }

    public void onAnimationEnd(Animator arg0) {
        this.activity.slidingView.setX(0.0f);
    }

    public void onAnimationRepeat(Animator arg0) {
    }

    public void onAnimationStart(Animator arg0) {
    }
}
