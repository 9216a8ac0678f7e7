/*
 * Subclass of Entity that declares no members of its own.
 */
package com.dordator.android.happystudy.models;

import com.dordator.android.core.base.Entity;

public class ClazzActionReplyModel extends Entity {
}
