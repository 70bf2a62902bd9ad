/*
 * An empty interface, so implementing it requires no methods.
 */
package com.oblalia.fileshare.interfaces

interface IPermissionHandler
