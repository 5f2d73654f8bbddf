/*
 * Turns User entities into UserDTOs for replies. The password is never copied, so the DTO's
 * password stays null. Roles become their names, in the role set's iteration order.
 */
package hu.calberia.graphanalyzer.mapper;

import hu.calberia.graphanalyzer.dto.UserDTO;
import hu.calberia.graphanalyzer.entity.Role;
import hu.calberia.graphanalyzer.entity.User;

import java.util.List;
import java.util.stream.Collectors;

public final class UserMapper {

    private UserMapper() { }

    public static UserDTO toDTO(final User user) {
        final UserDTO dto = new UserDTO();
        dto.setEmail(user.getEmail());
        dto.setRoles(user.getRoles().stream().map(Role::getRoleName).collect(Collectors.toList()));
        return dto;
    }

    public static List<UserDTO> toDTO(final List<User> users) {
        return users.stream().map(UserMapper::toDTO).collect(Collectors.toList());
    }
}
