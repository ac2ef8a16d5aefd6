package com.google.firebase.concurrent;

import java.util.concurrent.Executor;

/** Executor for blocking work, provided by the component runtime. */
public interface BlockingExecutor extends Executor {}
