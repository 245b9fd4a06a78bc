package com.obsavel.videoeditor.bean

import java.io.Serializable

//操作说明
data class InstructionsDataBean(val imageSrc: Int, val title: String) : Serializable
