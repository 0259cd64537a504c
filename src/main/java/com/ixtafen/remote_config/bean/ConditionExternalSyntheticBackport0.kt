/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.ixtafen.remote_config.bean

class ConditionExternalSyntheticBackport0
