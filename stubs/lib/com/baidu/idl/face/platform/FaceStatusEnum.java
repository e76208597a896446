// Stand-in for the face-liveness SDK's result status.
package com.baidu.idl.face.platform;

public enum FaceStatusEnum {
    OK, Error_Timeout
}
