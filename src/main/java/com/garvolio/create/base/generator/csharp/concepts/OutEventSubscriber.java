package com.garvolio.create.base.generator.csharp.concepts;

import com.google.inject.Singleton;

/**
 * Subscriptions to out events of sub machines are written by the setter of the sub machine member
 * ("child.OnDone += HandleDone;"), so this concept adds no members of its own.
 */
@Singleton
public class OutEventSubscriber {
}
