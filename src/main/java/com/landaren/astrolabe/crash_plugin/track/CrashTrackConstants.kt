/*
 * Holds string codes that are sent as the reportTAG of a tracking event through
 * CrashTrackManager.report. It also holds the keys and bucket values that
 * CrashTrackManager.reportDeviceIdMappingWithFileSize puts into its event map. The dump check task
 * sends the root-task, file-count and file-size codes. The size keys carry a file's length in
 * whole kilobytes and the range that length falls in, and each bucket value names one range of the
 * getFileSizeType ladder.
 */
package com.landaren.astrolabe.crash_plugin.track

object CrashTrackConstants {
    // LocalDumpCheckTask Root Task兜底报错
    const val ERR_LOCAL_DUMP_CHECK_ROOT_TASK = "err_local_dump_check_root_task"

    // 文件数量超过限制
    const val ERR_FILE_COUNT_OUT_OF_LIMIT = "err_file_count_out_of_limit"

    // 文件大小超过限制
    const val ERR_FILE_SIZE_OUT_OF_LIMIT = "err_file_size_out_of_limit"

    // CrashInitTask InitTaskCrashInitCtxNull
    const val ERR_INIT_CTX_NULL = "err_init_ctx_null"

    // CrashInitTask Load SO Failed
    const val ERR_INIT_LOAD_SO_FAILED = "err_init_load_so_failed"

    // CrashInitTask - Native Init Failed
    const val ERR_INIT_NATIVE_INIT_FAILED = "err_init_native_init_failed"

    // 文件路径为空
    const val ERR_PARSE_PATH_IS_EMPTY = "err_parse_path_is_empty"

    // 文件不存在
    const val ERR_PARSE_FILE_NOT_EXIST = "err_parse_file_not_exist"

    // 文件为空
    const val ERR_PARSE_FILE_IS_EMPTY = "err_parse_file_is_empty"

    // Tombstone 解码错误
    const val ERR_PARSE_TOMBSTONE_ERROR = "err_parse_tombstone_error"

    // 上报参数集合为空
    const val ERR_REPORT_PARAMS_MAP_IS_EMPTY = "err_report_params_map_is_empty"

    // 上报解析未知错误
    const val ERR_REPORT_PARSE_ERROR = "err_report_parse_error"

    // 上报重试次数用尽后还是失败了
    const val ERR_REPORT_ALL_RETRY_FAILED = "err_report_all_retry_failed"

    // 上报请求失败
    const val ERR_REPORT_REQUEST_FAILED = "err_report_request_failed"

    // 上报 BUild_id 校验失败
    const val ERR_REPORT_BUILD_ID_INVALID = "err_report_build_id_invalid"

    // Base64转换失败
    const val ERR_REPORT_BASE64_FAILED = "err_report_base64_failed"

    // 文件转字节数组失败
    const val ERR_REPORT_FILE_TO_BYTE_FAILED = "err_report_file_to_byte_failed"

    // Crash 获取文件 dump 为空
    const val ERR_REPORT_CRASH_GET_FILE_DUMP_NULL = "err_report_crash_get_file_dump_null"

    // Anr 获取文件 dump 为空
    const val ERR_REPORT_ANR_GET_FILE_DUMP_NULL = "err_report_anr_get_file_dump_null"

    // 删除文件的时候路径为空
    const val ERR_DELETE_FILE_PATH_IS_EMPTY = "err_delete_file_path_is_empty"

    // Unity双请求上报逻辑 doUnityMultiUploadLogic
    const val ERR_REPORT_DO_UNITY_MULTI_UPLOAD_LOGIC = "err_report_do_unity_multi_upload_logic"

    // SDK内部错误
    const val ERR_SDK_INTERNAL_ERROR = "err_sdk_internal_error"

    // 未包含native符号化内容
    const val ERR_REPORT_NATIVE_STACK_STRACE_NOT_FOUND = "err_report_native_stack_strace_not_found"

    // 未包含java符号化内容
    const val ERR_REPORT_JAVA_STACK_STRACE_NOT_FOUND = "err_report_java_stack_strace_not_found"

    // 删除 Unity 多重 Crash 出错
    const val ERR_DELETE_UNITY_MULTI_CRASH = "err_delete_unity_multi_crash"

    // 附加数据：参数获取失败
    const val ERR_EXTRA_DATA_APPEND_PARAMS_GET_FAILED =
            "err_extra_data_append_params_get_failed"

    // 附加数据：路径为空
    const val ERR_EXTRA_DATA_APPEND_PATH_EMPTY = "err_extra_data_append_path_empty"

    // 附加数据：文件不存在
    const val ERR_EXTRA_DATA_APPEND_FILE_NOT_EXIST =
            "err_extra_data_append_file_not_exist"

    // 附加数据：写文件失败
    const val ERR_EXTRA_DATA_APPEND_WRITE_FILE_FILED =
            "err_extra_data_append_write_file_filed"

    /**
     * Key for the report ID passed to reportDeviceIdMappingWithFileSize.
     */
    const val KEY_FILE_SIZE_REPORT_ID = "key_file_size_report_id"

    /**
     * Key for the file length in whole kilobytes, from integer division of the byte count by 1024.
     */
    const val KEY_FILE_SIZE_REAL = "key_file_size_real"

    /**
     * Key whose value is one of the bucket strings below, as chosen by getFileSizeType.
     */
    const val KEY_FILE_SIZE_TYPE = "file_size_type"

    /**
     * Ranges are checked in order and the first match wins, so each shared boundary goes to the
     * lower bucket and 0 to 100 KB lands here.
     */
    const val KEY_FILE_SIZE_LESS_THEN_100KB = "less_then_100kb"

    /**
     * Covers 101 to 500 KB.
     */
    const val KEY_FILE_SIZE_BETWEEN_100KB_AND_500KB = "between_100kb_and_500kb"

    /**
     * Covers 501 to 1024 KB.
     */
    const val KEY_FILE_SIZE_BETWEEN_500KB_AND_1MB = "between_500kb_and_1mb"

    /**
     * Covers 1025 to 3072 KB.
     */
    const val KEY_FILE_SIZE_BETWEEN_1MB_AND_3MB = "between_1mb_and_3mb"

    /**
     * Covers 3073 to 5120 KB.
     */
    const val KEY_FILE_SIZE_BETWEEN_3MB_AND_5MB = "between_3mb_and_5mb"

    /**
     * Covers 5121 to 10240 KB.
     */
    const val KEY_FILE_SIZE_BETWEEN_5MB_AND_10MB = "between_5mb_and_10mb"

    /**
     * Used for anything above 10240 KB.
     */
    const val KEY_FILE_SIZE_MORE_THEN_10MB = "more_then_10mb"
}
