/*
 * Defines one top-level string constant, DRAG_HANDLE, for the deck package.
 */
package com.zenvonia.toodrive.deck

const val DRAG_HANDLE = "drag-handle"
