/*
 * Immutable request and response shapes for comments, serialized with Jackson. Each class is read
 * from JSON through its Lombok builder, whose build() calls the all-args constructor. That
 * constructor throws NullPointerException for any @NonNull field left null, including one missing
 * from the JSON.
 */
package com.solrizo.blz.dtos.comments;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

/**
 * Types nested in an interface are implicitly public and static, so each one can be built and
 * bound without an outer instance.
 */
public interface CommentsDTOs {

    @Builder
    @Value
    @AllArgsConstructor
    @JsonDeserialize(builder = AddCommentRequest.AddCommentRequestBuilder.class)
    class AddCommentRequest {
        @NonNull private final String jobId;
        @NonNull private final String tenantId;
        @NonNull private final String factoryId;
        @NonNull private final String jobFunction;
        @NonNull private final String comment;

        /**
         * An empty prefix lets each JSON key call the builder method of the same name, such as
         * "jobId" calling jobId(...).
         */
        @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
        public static class AddCommentRequestBuilder {
        }
    }

    @Builder
    @Value
    @AllArgsConstructor
    @JsonDeserialize(builder = UpdatedCommentRequest.UpdatedCommentRequestBuilder.class)
    class UpdatedCommentRequest {
        @NonNull private final Long commentId;
        @NonNull private final String comment;

        @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
        public static class UpdatedCommentRequestBuilder {
        }
    }

    enum CommentStatus {
        NEW, UPDATED ,DELETED
    }


    @Builder
    @Value
    @AllArgsConstructor
    @JsonDeserialize(builder = AllCommentsResponse.AllCommentsResponseBuilder.class)
    class AllCommentsResponse {
        /**
         * A null list is rejected, but an empty list passes and gives a response with no comments.
         */
        @NonNull private final List<CommentDTO> allComments;

        @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
        public static class AllCommentsResponseBuilder {
        }
    }

    @Builder
    @Value
    @AllArgsConstructor
    @JsonDeserialize(builder = CommentDTO.CommentDTOBuilder.class)
    class CommentDTO {
        @NonNull private final Long commentId;
        @NonNull private final String jobId;
        @NonNull private final String jobFunction;
        @NonNull private final String userId;
        @NonNull private final String userName;
        private final String epfNumber;
        @NonNull private final String comment;
        /**
         * The jsr310 serializer and deserializer, with STRING shape, write and read this as an
         * ISO-8601 text timestamp rather than an array; it may be null.
         */
        @JsonFormat(shape = JsonFormat.Shape.STRING)
        @JsonSerialize(using = LocalDateTimeSerializer.class)
        @JsonDeserialize(using = LocalDateTimeDeserializer.class)
        private final LocalDateTime updatedAt;
        @NonNull private final Boolean isEditable;

        @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
        public static class CommentDTOBuilder {
        }
    }
}
