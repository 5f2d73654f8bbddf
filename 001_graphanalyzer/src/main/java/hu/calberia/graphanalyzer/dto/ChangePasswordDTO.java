/*
 * Request body carrying the current password and its replacement, both in plain text.
 */
package hu.calberia.graphanalyzer.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ChangePasswordDTO {

    private String oldPassword;
    private String newPassword;
}
