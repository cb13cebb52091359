/*
 * Declares, through JNA, the native library's checksum functions and its contract-version
 * function, so they can be queried from Kotlin. Each checksum function takes no arguments and
 * returns a Short, and the contract version comes back as an Int.
 */
package io.evtera.zen

import com.sun.jna.Library

/**
 * JNA binds each method to the native symbol with the same name, so renaming a method breaks that
 * lookup.
 */
internal interface IntegrityCheckingUniffiLib : Library {
    fun uniffi_zen_uniffi_checksum_func_evaluate_expression(
    ): Short
    fun uniffi_zen_uniffi_checksum_func_evaluate_expression_sync(
    ): Short
    fun uniffi_zen_uniffi_checksum_func_evaluate_unary_expression(
    ): Short
    fun uniffi_zen_uniffi_checksum_func_evaluate_unary_expression_sync(
    ): Short
    fun uniffi_zen_uniffi_checksum_func_override_config(
    ): Short
    fun uniffi_zen_uniffi_checksum_func_render_template(
    ): Short
    fun uniffi_zen_uniffi_checksum_func_render_template_sync(
    ): Short
    fun uniffi_zen_uniffi_checksum_method_zendecision_evaluate(
    ): Short
    fun uniffi_zen_uniffi_checksum_method_zendecision_validate(
    ): Short
    fun uniffi_zen_uniffi_checksum_method_zenengine_create_decision(
    ): Short
    fun uniffi_zen_uniffi_checksum_method_zenengine_evaluate(
    ): Short
    fun uniffi_zen_uniffi_checksum_method_zenengine_get_decision(
    ): Short
    fun uniffi_zen_uniffi_checksum_constructor_zenengine_new(
    ): Short
    fun uniffi_zen_uniffi_checksum_method_zencustomnodecallback_handle(
    ): Short
    fun uniffi_zen_uniffi_checksum_method_zendecisionloadercallback_load(
    ): Short
    fun ffi_zen_uniffi_uniffi_contract_version(
    ): Int
    
}
