package com.google.firebase.concurrent;

import java.util.concurrent.Executor;

/** Executor for background work, provided by the component runtime. */
public interface BackgroundExecutor extends Executor {}
